#!/usr/bin/env bash
# Starts the host stand-in with the sample home, and runs the app against it under Robolectric
# (src/test/java/com/smart/activity/AppLauncher.java): logs in as admin, prints the main screen and
# saves target/main-screen.png. The stand-in's log: target/host-stub.log.
set -euo pipefail
cd "$(dirname "$0")/.."
data=/data/data/com.smart.standard
mkdir -p $data/databases target
rm -rf $data/download $data/databases/zjdata20131209004
sqlite3 $data/databases/zjdata20131209004 < src/main/db/zjdata.sql
sqlite3 $data/databases/zjdata20131209004 < stubs/home.sql
java stubs/host/HostStub.java 8000 8088 stubs/init < /dev/null > target/host-stub.log 2>&1 &
stub=$!
trap 'kill $stub' EXIT
sleep 3
mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
