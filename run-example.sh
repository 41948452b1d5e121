#!/usr/bin/env bash
# Builds if needed, then starts the example server; type lines on standard input (see README).
set -e
cd "$(dirname "$0")"
if [ ! -f target/classpath.txt ] || [ -n "$(find src stubs example pom.xml -newer target/classpath.txt -print -quit)" ]; then
  mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
fi
mkdir -p run && cd run
# --client [player]: server and client in one JVM (needs a display: xvfb-run -a ./run-example.sh --client).
DIST=server
if [ "$1" = "--client" ]; then DIST=client; fi
exec java -Dgrandline.dist=$DIST -javaagent:../target/grandline-mods-1.0.0-agent.jar -cp "../target/classes:$(cat ../target/classpath.txt)" grandline.example.ExampleServer "$@"
