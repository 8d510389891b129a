#!/usr/bin/env bash
# bash run.sh test                       builds and runs the tests
# bash run.sh start                      starts the club app (MainActivity) in the Robolectric host
# bash run.sh login EMAIL PASSWORD APPKEY   runs the login SDK example
# Each starts stubs/server.py (the stand-in servers, on port 80: run as root) and stops it after.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update && apt-get install -y aapt android-framework-res
fi
python3 stubs/server.py &
server=$!
trap "kill $server 2>/dev/null || true" EXIT
until (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null; do kill -0 $server; sleep 0.1; done
mode=${1:-test}
if [ "$mode" = test ]; then
  mvn -B test
  exit
fi
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
  -Djdk.net.hosts.file=stubs/hosts -Drobolectric.usePreinstrumentedJars=false \
  -Dlogin="${*:2}" device.Device "$mode"
