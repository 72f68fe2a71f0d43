#!/usr/bin/env bash
# Build step (generate-test-resources): lets the fixed hosts the app names reach the stand-in server
# on this machine by settings alone: a hosts file, and a self-signed certificate for those names
# that the tests' JVM trusts (see surefire's argLine and the README's start command).
set -euo pipefail
target="$1/target"; mkdir -p "$target"
hosts="localhost api.retail.example social.retail.example nativeapp.retail.example apptest.retail.example push.example"
{ for h in $hosts; do echo "127.0.0.1 $h"; done; } > "$target/test-hosts"
if [ ! -f "$target/stub-trust.p12" ]; then
  rm -f "$target/stub-server.p12" "$target/stub-server.cer"
  san="dns:localhost,ip:127.0.0.1"; for h in $hosts; do san="$san,dns:$h"; done
  keytool -genkeypair -keystore "$target/stub-server.p12" -storetype PKCS12 -storepass changeit \
    -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in server" -ext "san=$san" >/dev/null 2>&1
  keytool -exportcert -keystore "$target/stub-server.p12" -storepass changeit -alias server -file "$target/stub-server.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -keystore "$target/stub-trust.p12" -storetype PKCS12 -storepass changeit \
    -alias server -file "$target/stub-server.cer" >/dev/null 2>&1
fi
