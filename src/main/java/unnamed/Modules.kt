/*
 * Chains a holder to its module and the module to an app context that carries a coroutine scope,
 * which the stage-11 test walks step by step.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class ModuleHolder(val module: Module)

class Module(private val appContext: AppContext) {
    fun getAppContext(): AppContext = appContext
}

class AppContext(val scope: CoroutineScope)
