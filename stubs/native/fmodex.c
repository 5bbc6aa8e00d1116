/* Stand-in for libfmodex.so (FMOD Ex audio): an empty library; Java only loads it. */
