#!/bin/bash
# Starts the Eclipse IDE workbench with the plug-in and the stand-in bundles.
# Builds them and copies the Eclipse platform jars first. Uses $DISPLAY (":99" when unset).
# Extra arguments go to the JVM.
set -euo pipefail
B=$(cd "$(dirname "$0")" && pwd)
T=$B/target/ide
J=$T/jars
mkdir -p $T/bundles $T/tmp
if [ ! -d $J ]; then
  mvn -q -B -f $B/ide/pom.xml dependency:copy-dependencies -DoutputDirectory=$J
fi
mvn -q -B -f $B/releng/pom.xml package -DskipTests

# batik and its helpers are plain jars: wrap them into the one bundle org.apache.batik.css
W=$T/tmp/batik; rm -rf $W; mkdir -p $W/META-INF
WRAPJARS=$(cd $J && ls batik-*.jar xml-apis-ext-*.jar xmlgraphics-commons-*.jar)
for f in $WRAPJARS; do cp $J/$f $W/; done
BV=$(ls $J/batik-css-*.jar | sed -E 's/.*batik-css-([0-9.]+)\.jar/\1/')
PKGS=$(for f in $WRAPJARS; do unzip -Z1 $J/$f | grep '\.class$' | xargs -r -n1 dirname | sort -u; done | sort -u | tr / . \
  | awk -v v=$BV '/^org\.w3c\.css\.sac/{print $0";version=\"1.3.0\""; next} /^org\.w3c\.dom\.(svg|smil)/{print $0";version=\"1.0.0\""; next} {print $0";version=\""v"\""}' | paste -sd, -)
python3 - "$W/META-INF/MANIFEST.MF" "$BV" "$(echo $WRAPJARS | tr ' ' ',')" "$PKGS" <<'PY'
import sys
out, bv, cp, pk = sys.argv[1:]
hdrs = [("Manifest-Version","1.0"),("Bundle-ManifestVersion","2"),("Bundle-SymbolicName","org.apache.batik.css"),
        ("Bundle-Version",bv),("Bundle-ClassPath","."+","+cp),("Export-Package",pk),("DynamicImport-Package","*")]
with open(out,"w") as f:
    for k,v in hdrs:
        line=(k+": "+v).encode()
        chunks=[line[:72]]; rest=line[72:]
        while rest: chunks.append(b" "+rest[:71]); rest=rest[71:]
        f.write("\n".join(c.decode() for c in chunks)+"\n")
PY
(cd $W && jar cfm $T/bundles/org.apache.batik.css_$BV.jar META-INF/MANIFEST.MF *.jar)

# config.ini: every jar with a Bundle-SymbolicName, the plug-in and the stand-ins
CFG=$T/configuration; mkdir -p $CFG
declare -A START=( [org.apache.felix.scr]=@2:start [org.eclipse.equinox.common]=@2:start [org.eclipse.equinox.event]=@2:start [org.eclipse.core.runtime]=@start )
LIST=()
for f in $J/*.jar $T/bundles/*.jar $B/target/*.jar $B/stubs/*/target/*.jar; do
  bsn=$(unzip -p $f META-INF/MANIFEST.MF 2>/dev/null | tr -d '\r' | sed -n 's/^Bundle-SymbolicName: *\([^;]*\).*/\1/p')
  [ -z "$bsn" ] && continue
  case $bsn in org.eclipse.osgi|org.eclipse.equinox.launcher) continue;; esac
  LIST+=("reference:file:$f${START[$bsn]:-}")
done
{ echo "osgi.bundles=$(IFS=,; echo "${LIST[*]}")"
  echo "osgi.bundles.defaultStartLevel=4"
  echo "eclipse.application=org.eclipse.ui.ide.workbench"
} > $CFG/config.ini

export DISPLAY=${DISPLAY:-:99} GDK_BACKEND=x11 NO_AT_BRIDGE=1 GSETTINGS_BACKEND=memory HOME=$T/home
mkdir -p $HOME
exec java -Duser.home=$HOME "$@" \
  -Dosgi.framework=file:$(ls $J/org.eclipse.osgi-*.jar) \
  -jar $(ls $J/org.eclipse.equinox.launcher-*.jar) \
  -clean -consoleLog \
  -configuration file:$CFG/ \
  -data $T/workspace
