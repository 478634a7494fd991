// Stand-in for the in-house ad-pack configuration: one configured ad unit (network unit id, native style).
package com.kk.adpack.config

class AdUnit(val value: String, val style: Any = 200)
