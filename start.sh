#!/usr/bin/env bash
# Starts the app: builds it, runs the stub server as a process, then the app in its host,
# Robolectric (src/test/java/com/dk/qingdaobus/AppStart.java), which prints each screen it
# reaches and saves its picture under target/. Usage: ./start.sh [agree]
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile
mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt
cp="target/test-classes:target/classes:$(cat target/classpath.txt)"
java -cp "$cp" stubserver.StubServer &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/18080) 2>/dev/null; do sleep 0.2; done
java -XX:+UnlockDiagnosticVMOptions -XX:-BytecodeVerificationRemote -Drobolectric.usePreinstrumentedJars=false \
    -Djdk.net.hosts.file=stubs/server/hosts -cp "$cp" com.dk.qingdaobus.AppStart "$@"
