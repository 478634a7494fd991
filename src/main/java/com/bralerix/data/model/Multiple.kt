package com.bralerix.data.model

/** A row of a list with several row types. */
interface Multiple
