#!/usr/bin/env bash
# Runs the given command with the stand-in server (stubs/server/StubServer.java) serving the hosts
# the app names on 127.0.0.1:443, then stops it. First makes the server's certificate, which the
# JVMs of the tests and of the launcher trust (see stub.jvm in pom.xml).
set -euo pipefail
cd "$(dirname "$0")/.."
if [ ! -f stubs/tls/stub.p12 ]; then
  mkdir -p stubs/tls
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=nutrition-app.example \
    -ext SAN=dns:nutrition-app.example,dns:www.googleapis.com,dns:i.ytimg.com \
    -keystore stubs/tls/stub.p12 -storetype PKCS12 -storepass nutricao -keypass nutricao
fi
java stubs/server/StubServer.java &
server=$!
trap 'kill $server' EXIT
for _ in $(seq 100); do
  (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
  sleep 0.2
done
"$@"
