#!/bin/bash
# Builds each stubs/native/<name>.c into <out>/lib<name>.so (JNI, gcc).
# usage: native-build.sh <src-dir> <out-dir>
set -euo pipefail
SRC=$1; OUT=$2
mkdir -p "$OUT"
shopt -s nullglob
for c in "$SRC"/*.c; do
  n=$(basename "$c" .c)
  gcc -shared -fPIC -O2 -Wall -pthread -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$OUT/lib$n.so" "$c"
done
