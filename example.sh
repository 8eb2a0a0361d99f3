#!/usr/bin/env bash
# README's example of the library's own calls: starts the XMPP server (.ci/xmpp), runs
# src/test/java/com/brasavel/LibraryExample.java in Robolectric and prints what each call gives.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile
bash .ci/xmpp start
trap 'bash .ci/xmpp stop' EXIT
mvn -q -B surefire:test -Dtest=LibraryExample -Dsurefire.failIfNoSpecifiedTests=false | grep -aE '(SQLite|QQ|Weibo|XMPP)[ a-z]*:'
