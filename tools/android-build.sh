#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin has copied every AAR to
# target/aar/{main,test} and unpacked aapt2 (com.android.tools.build:aapt2:<v>:linux) to target/aapt2/.
#  1. unzips each AAR's classes.jar (+ libs/*.jar) into target/classes (main) / target/test-classes (test)
#  2. compiles src/main/res, stubs/res and every AAR's res/ with aapt2 into target/android/resources.ap_
#     and R.java for the app package, each AAR's package and EXTRA_PACKAGES (identical R classes)
#  3. writes com/android/tools/test_config.properties for Robolectric (binary resources)
# aapt2 from Maven Central is an x86-64 binary: elsewhere it runs under qemu-x86_64 (see .ci/run).
set -euo pipefail
: "${BASEDIR:?}" "${TARGET:?}" "${APP_PACKAGE:?}"
EXTRA_PACKAGES=${EXTRA_PACKAGES:-}
ANDROID_JAR=${ANDROID_JAR:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
AAPT2=(${AAPT2:-$TARGET/aapt2/aapt2})
if [ "$(uname -m)" != x86_64 ]; then AAPT2=(qemu-x86_64 -L /usr/x86_64-linux-gnu "${AAPT2[@]}"); fi
[ -f "$ANDROID_JAR" ] || { echo "$ANDROID_JAR missing: apt-get install -y android-framework-res" >&2; exit 1; }

AAR_MAIN=$TARGET/aar/main
AAR_TEST=$TARGET/aar/test
GEN=$TARGET/generated-sources/aapt
OUT=$TARGET/android
mkdir -p "$TARGET/classes" "$TARGET/test-classes/com/android/tools" "$OUT/flat"
rm -rf "$GEN"; mkdir -p "$GEN"

extract() { # $1 = dir with *.aar files, $2 = destination class dir
  local aar d j
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    d=${aar%.aar}.d
    [ "$d" -nt "$aar" ] && [ -f "$d/.done" ] && continue
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$aar" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 2>/dev/null || true
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -qo "$j" -d "$2" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' 2>/dev/null || true
    done
    touch "$d/.done"
  done
  return 0
}
extract "$AAR_MAIN" "$TARGET/classes"
extract "$AAR_TEST" "$TARGET/test-classes"

LIB_RES=()
PKGS=$EXTRA_PACKAGES
for d in "$AAR_MAIN"/*.d/res; do
  [ -d "$d" ] && [ -n "$(ls -A "$d")" ] || continue
  LIB_RES+=("$d")
  pkg=$(grep -o 'package="[^"]*"' "${d%/res}/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  PKGS=${PKGS:+$PKGS:}$pkg
done
PKGS=$(echo "$PKGS" | tr ':' '\n' | grep -v -x -F "$APP_PACKAGE" | grep -v '^$' | sort -u | paste -sd: - || true)

ASSETS=; [ -d "$BASEDIR/src/main/assets" ] && ASSETS=$BASEDIR/src/main/assets
chmod +x "$TARGET/aapt2/aapt2"
OVERLAYS=()
for d in "${LIB_RES[@]}"; do            # each library once (cached while the AAR is unchanged)
  flat=$OUT/flat/$(basename "${d%.d/res}").zip
  [ "$flat" -nt "${d%.d/res}.aar" ] || "${AAPT2[@]}" compile --dir "$d" -o "$flat"
  OVERLAYS+=(-R "$flat")
done
for r in stubs/res src/main/res; do     # stand-ins' resources, then the app's: the last overlay wins
  [ -d "$BASEDIR/$r" ] || continue
  flat=$OUT/flat/${r//\//_}.zip
  rm -f "$flat"
  "${AAPT2[@]}" compile --dir "$BASEDIR/$r" -o "$flat"
  OVERLAYS+=(-R "$flat")
done
"${AAPT2[@]}" link -o "$OUT/resources.ap_" -I "$ANDROID_JAR" --manifest "$MANIFEST" \
  --auto-add-overlay --no-version-vectors "${OVERLAYS[@]}" ${ASSETS:+-A "$ASSETS"} \
  --java "$GEN" ${PKGS:+--extra-packages "$PKGS"}

cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
echo "android-build: $(find "$GEN" -name R.java | wc -l) R classes, $(stat -c %s "$OUT/resources.ap_") byte resource apk"
