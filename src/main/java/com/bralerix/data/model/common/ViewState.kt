package com.bralerix.data.model.common

/** Load state with its data: 1 loading, 2 content, anything else error. */
data class ViewState<T>(val state: Int, val data: T?)
