package com.dorvelio.xqwk.message

//游客权限
class EvenVisitorPermissions( var isVisitor:Boolean) {
}
