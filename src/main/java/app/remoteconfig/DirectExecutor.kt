package app.remoteconfig

import java.util.concurrent.Executor

/** Direct executor: runs the task on the calling thread. */
class DirectExecutor private constructor() : Executor {
    override fun execute(command: Runnable) = command.run()

    companion object {
        @JvmField
        val INSTANCE = DirectExecutor()
    }
}
