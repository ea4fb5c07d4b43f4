#!/bin/sh
# Starts the program (hms.Hms, the main window): builds it when target/classes is missing, puts
# stubs/bin (the terrain programs) on the PATH and HDF5's native library on the library path.
# Where there is no display, run it as: xvfb-run -a ./start.sh
cd "$(dirname "$0")" || exit 1
for j in /usr/lib/jvm/temurin-25-jdk-*; do [ -d "$j" ] && JAVA_HOME=${JAVA_HOME:-$j}; done
export JAVA_HOME PATH="$PWD/stubs/bin:$PATH"
[ -f target/classes/hms/Hms.class ] && [ -f target/cp.txt ] || mvn -B -q compile || exit 1
exec "$JAVA_HOME/bin/java" --enable-native-access=ALL-UNNAMED \
  -Djava.library.path=/usr/lib/x86_64-linux-gnu/jni:/usr/lib/aarch64-linux-gnu/jni \
  -cp "target/classes:$(cat target/cp.txt)" hms.Hms "$@"
