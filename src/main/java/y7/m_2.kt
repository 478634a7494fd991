package y7

import java.util.concurrent.Executor

/** Direct executor: runs the task on the calling thread. */
class m_2 private constructor() : Executor {
    override fun execute(command: Runnable) = command.run()

    companion object {
        @JvmField
        val INSTANCE = m_2()
    }
}
