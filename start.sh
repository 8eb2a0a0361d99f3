#!/usr/bin/env bash
# The start: builds, starts the store server stand-in on 127.0.0.1:18089, launches the app in
# Robolectric from StartActivity (texts printed, a PNG of each screen under target/screens/),
# then stops the server.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile
java -cp target/classes storeserver.StoreServer &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for i in $(seq 1 100); do curl -fs http://127.0.0.1:18089/ >/dev/null && break; sleep 0.3; done
mvn -q -B surefire:test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false 2>&1 | grep -v '^\s*at \|Exception\|Invalid ID'
