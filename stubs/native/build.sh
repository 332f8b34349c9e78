#!/bin/sh
# Builds the stand-in for the native library "rcipcam" (rcipcam.c, see its header) as
# <output-dir>/librcipcam.so for this machine (x86_64 or aarch64).
# Usage: build.sh <output-dir>
set -e
if [ -z "$1" ]; then
    echo "usage: $0 <output-dir>" >&2
    exit 2
fi
OUT="$1"
HERE="$(cd "$(dirname "$0")" && pwd)"
if [ -z "$JAVA_HOME" ] || [ ! -f "$JAVA_HOME/include/jni.h" ]; then
    JAVAC="$(command -v javac)"
    JAVA_HOME="$(dirname "$(dirname "$(readlink -f "$JAVAC")")")"
fi
mkdir -p "$OUT"
gcc -shared -fPIC -O2 -Wall -Wno-unused-parameter \
    -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$OUT/librcipcam.so" "$HERE/rcipcam.c"
