package com.dorvelio.xqwk.message

//里面定义的内容是需要传递的内容
class EvenSelectVillageBean(var isSelVillage :String) {

}
