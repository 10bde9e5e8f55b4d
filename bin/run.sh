#!/bin/sh
# The one start command of PatchQuest. Builds the modules with Maven (compile), takes their class path from the
# build (runtime scope: the web client, the server, the stand-ins, Jetty and the libraries) and runs the host
# com.adventnet.mfw.Starter from this bin/ directory. Stop it with Ctrl-C (or SIGTERM): services and Jetty stop.
# Environment: JAVA_OPTS (extra JVM options), PQ_NOBUILD=1 (reuse the last build and class path).
cd "$(dirname "$0")" || exit 1
mkdir -p ../temp ../logs
CPFILE=../002_webclient/target/classpath.txt
if [ -z "$PQ_NOBUILD" ] || [ ! -f "$CPFILE" ]; then
    mvn -q -f ../pom.xml -pl 002_webclient -am -DskipTests compile dependency:build-classpath \
        -DincludeScope=runtime -Dmdep.outputFile="$(pwd)/$CPFILE" || exit 1
fi
CP=../002_webclient/target/classes:../001_pm/target/classes:../stubs/target/classes:$(cat "$CPFILE")
exec java $JAVA_OPTS -cp "$CP" com.adventnet.mfw.Starter "$@"
