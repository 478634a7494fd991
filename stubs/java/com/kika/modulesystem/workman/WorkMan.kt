// Stand-in for the maker's module system task pipeline (com.kika.modulesystem.workman): a chain of
// steps, each run on the thread mode it names, whose result goes to a callback on another mode.
package com.kika.modulesystem.workman

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** Where a step runs: IO() on a background thread, UI() on the main thread. */
class WorkMode private constructor(private val executor: Executor) {
    fun execute(task: Runnable) = executor.execute(task)

    companion object {
        private val io = WorkMode(Executors.newCachedThreadPool())
        private val ui = WorkMode { Handler(Looper.getMainLooper()).post(it) }

        @JvmStatic
        fun IO() = io

        @JvmStatic
        fun UI() = ui
    }
}

/** One step: gets the previous step's result (null first) and returns its own. */
fun interface Step {
    fun run(input: Any?): Any?
}

fun interface Callback {
    fun onResult(result: Any?)
}

class Work internal constructor(private val steps: List<Pair<WorkMode, Step>>) {
    fun next(mode: WorkMode, step: Step) = Work(steps + (mode to step))

    /** Runs the steps in order, then hands the last result to [callback] on [mode]. */
    fun submit(mode: WorkMode, callback: Callback) = run(0, null, mode, callback)

    private fun run(index: Int, value: Any?, mode: WorkMode, callback: Callback) {
        if (index == steps.size) {
            mode.execute { callback.onResult(value) }
            return
        }
        val (stepMode, step) = steps[index]
        stepMode.execute {
            val result = try {
                step.run(value)
            } catch (e: RuntimeException) {
                Log.w("WorkMan", "step $index failed", e)
                return@execute
            }
            run(index + 1, result, mode, callback)
        }
    }
}

class WorkMan private constructor() {
    /** Starts a chain; [input] names the (empty) input of the first step. */
    fun obtain(input: Class<*>) = Work(emptyList())

    companion object {
        private val INSTANCE = WorkMan()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
