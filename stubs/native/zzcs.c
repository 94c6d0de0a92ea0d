/* Stand-in for the native library libzzcs.so, which the game screens load but never call. */
