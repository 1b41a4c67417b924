package app.util.reflect

import bk.b_2
import vj.d_2
import vj.u_2

@Suppress("UNCHECKED_CAST")
fun <T> getJavaClass(kClass: b_2<T>): Class<T> {
    // Casts to d_2 without checking, so any other b_2 implementation throws ClassCastException.
    return (kClass as d_2).b() as Class<T>
}

@Suppress("UNCHECKED_CAST")
fun <T> getJavaObjectType(kClass: b_2<T>): Class<T> {
    val clazz = (kClass as d_2).b()
    // Non-primitive classes are returned as they are, and primitives are mapped to their boxed
    // class below.
    if (!clazz.isPrimitive) {
        return clazz as Class<T>
    }
    // 基本类型返回对应的包装类型
    return when(clazz.name) {
        "double" -> java.lang.Double::class.java
        "float" -> java.lang.Float::class.java
        "long" -> java.lang.Long::class.java
        "int" -> java.lang.Integer::class.java
        "short" -> java.lang.Short::class.java
        "byte" -> java.lang.Byte::class.java
        "char" -> java.lang.Character::class.java
        "boolean" -> java.lang.Boolean::class.java
        "void" -> java.lang.Void::class.java
        else -> clazz
    } as Class<T>
}

/**
 * Converts a Java Class back to b_2 through u_2.a.
 */
fun <T> getKotlinClass(jClass: Class<T>): b_2<T> = u_2.a(jClass)
