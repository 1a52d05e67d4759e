/*
 * Uses reflection to find the first public method of a class that carries a given annotation. It
 * then checks that this method returns void and takes exactly the listed parameter types. The
 * method name plays no part. A mismatch on the first annotated method throws instead of moving on
 * to the next one.
 */
package com.selravo.sigmeshlib.reflect

import java.lang.reflect.Method

/**
 * 查找方法
 */
object MethodFinder {
    //通过反射找到某个类中被指定注解注释的方法
    //参数个数和类型都明确了，必须与约定的一致。
    fun findAnnotatedMethod(obj: Class<*>, annotation: Class<out Annotation>,
                            vararg params: Class<*>
    ): Method? {
        //obj --> 待查询是否拥有 注解 的那个类的类对象
        val methods = obj.methods //方法是Public的类型，即对外的方法

        //可能有很多的方法，返回第一个被该注解注释的方法
        for (m in methods) {
            // getAnnotation only sees annotations kept at runtime, and the order in which
            // getMethods lists methods decides which annotated method counts as first.
            if (m.getAnnotation(annotation) != null) {
                //遍历当前对象中的所有方法，找到被注解的那个方法，返回，否则异常
                //当前方法的返回类型
                val returnGenericType = m.genericReturnType.toString()
                // A void return prints as void, so a method returning Int, which prints as int,
                // fails here.
                if ("void" != returnGenericType) {
                    throw RuntimeException(
                        "The return type of the method【" + m.name
                                + "】 must be void!"
                    )
                }

                //通过反射获取参数的具体类型是什么
                val paramGenericTypes = m.genericParameterTypes
                if (paramGenericTypes.size != params.size) {
                    throw RuntimeException(
                        "The parameter types size of the method【" + m.name
                                + "】must be " + params.size
                    )
                }

                var i = 0
                val len = paramGenericTypes.size
                while (i < len) {
                    //参数类型的字符串形式为 "class "+class名
                    val e = params[i].name
                    val t = paramGenericTypes[i].toString()
                    // Types are compared as strings. A String parameter prints as class
                    // java.lang.String and matches, while an interface type prints with an
                    // interface prefix and a generic type such as List<String> prints with no
                    // prefix, so both fail.
                    if (t == "class " + e) {
                        i++
                        continue
                    }
                    throw RuntimeException(
                        "the parameter type at position " + i
                                + " must be class " + params[i].name
                    )
                }
                //方法确认通过后返回所获取到的方法
                return m
            }
        }

        // Reached only when no public method carries the annotation.
        return null
    }
}
