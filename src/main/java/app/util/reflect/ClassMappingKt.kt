/*
 * Maps between Kotlin KClass and Java Class using Kotlin's JVM-internal reflection types. One
 * mapping returns a primitive class as-is, another swaps primitive classes for their wrapper
 * classes, and the last converts a Class back to a KClass.
 */
package app.util.reflect

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass

/**
 * Returns jClass unchanged, so Int::class yields the primitive int class.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Any> getJavaClass(kClass: KClass<T>): Class<T> {
    // Casts to ClassBasedDeclarationContainer without checking, so any other KClass implementation throws ClassCastException.
    return (kClass as ClassBasedDeclarationContainer).jClass as Class<T>
}

@Suppress("UNCHECKED_CAST")
fun <T : Any> getJavaObjectType(kClass: KClass<T>): Class<T> {
    val clazz = (kClass as ClassBasedDeclarationContainer).jClass
    // Reference types are already object types and are returned unchanged.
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
 * Converts a Java Class back to KClass through Reflection.getOrCreateKotlinClass.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Any> getKotlinClass(jClass: Class<T>): KClass<T> = Reflection.getOrCreateKotlinClass(jClass) as KClass<T>
