#!/usr/bin/env bash
# Builds the plug-in and the stand-ins with Tycho, and runs the tests inside an Eclipse workbench
# under Xvfb. Uses Temurin 25 and fetches Maven 3.9 into .mvn-dist on first use.
set -euo pipefail
cd "$(dirname "$0")"
export JAVA_HOME="${JAVA_HOME_25:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)}"
maven=3.9.11
mvn39="$PWD/.mvn-dist/apache-maven-$maven/bin/mvn"
if [ ! -x "$mvn39" ]; then
  mkdir -p .mvn-dist
  (cd .mvn-dist && mvn -B -q dependency:copy -Dartifact=org.apache.maven:apache-maven:$maven:zip:bin -DoutputDirectory=. \
    && unzip -q -o apache-maven-$maven-bin.zip)
fi
xvfb-run -a -s "-screen 0 1280x1024x24" "$mvn39" -B clean verify "$@"
