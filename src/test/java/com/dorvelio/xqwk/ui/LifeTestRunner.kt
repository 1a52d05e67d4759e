package com.dorvelio.xqwk.ui

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration

/**
 * XqwkTestRunner, and Tencent's location SDK instrumented too (the renting list locates the user):
 * its classes carry no stack map frames, which the JVM's verifier refuses unless Robolectric
 * rewrites them.
 */
class LifeTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
            InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .addInstrumentedPackage("com.tencent.bugly")
                    .addInstrumentedPackage("com.tencent.map")
                    .build()
}
