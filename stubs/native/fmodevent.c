/* Stand-in for libfmodevent.so (FMOD event system): an empty library; Java only loads it. */
