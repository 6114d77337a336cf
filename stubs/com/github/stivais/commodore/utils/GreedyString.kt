// Stand-in for Commodore's GreedyString: the rest of the typed line.
package com.github.stivais.commodore.utils

class GreedyString(val string: String)
