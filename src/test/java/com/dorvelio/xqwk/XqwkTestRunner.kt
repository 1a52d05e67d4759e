package com.dorvelio.xqwk

import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.junit.runners.model.FrameworkMethod

/**
 * Robolectric for the app's tests: Bugly's package is instrumented so ShadowBugly can stand in
 * for its cloud start; Tencent's location SDK too, whose classes carry no stack map frames, which
 * the JVM's verifier refuses unless Robolectric rewrites them.
 */
class XqwkTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
            InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .addInstrumentedPackage("com.tencent.bugly")
                    .addInstrumentedPackage("com.tencent.map")
                    .build()
}
