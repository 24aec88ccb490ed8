#!/usr/bin/env bash
# Starts the Eclipse IDE workbench with this plug-in, the stand-ins and the example, from the
# bundles that ./build.sh laid out for the tests. Argument: the workspace folder (default
# target/workspace).
set -euo pipefail
cd "$(dirname "$0")"
export JAVA_HOME="${JAVA_HOME_25:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)}"
conf="$PWD/target/start/configuration"
rm -rf "$conf" && mkdir -p "$conf"
example="reference\\\\:file\\\\:$PWD/example/target/com.galroto.subversion.example-1.0.0-SNAPSHOT.jar"
grep -v '^osgi.dev=' src/target/work/configuration/config.ini \
  | sed -E "s#,reference\\\\:file\\\\:[^,]*-SNAPSHOT-test-[^,]*##; s#^osgi.bundles=#osgi.bundles=$example,#" > "$conf/config.ini"
launcher=$(ls ~/.m2/repository/org/eclipse/platform/org.eclipse.equinox.launcher/*/org.eclipse.equinox.launcher-*.jar | head -n 1)
exec "$JAVA_HOME/bin/java" -jar "$launcher" -configuration "$conf" -application org.eclipse.ui.ide.workbench \
  -data "${1:-$PWD/target/workspace}" -nosplash
