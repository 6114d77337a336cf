// Stand-in for Fabric Loader's ClientModInitializer, the client entrypoint the host starts.
package net.fabricmc.api

fun interface ClientModInitializer {
    fun onInitializeClient()
}
