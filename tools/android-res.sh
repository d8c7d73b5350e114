#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources):
#   android-res.sh <basedir> <build-dir>
# In:  <build-dir>/aar/main/*.aar  (support libs etc., copied by maven-dependency-plugin)
#      <build-dir>/aar/test/*.aar  (androidx.test:monitor, espresso-idling-resource)
# Out: <build-dir>/classes/        classes.jar of every main AAR, unpacked (=> compile + test classpath)
#      <build-dir>/test-classes/   classes.jar of every test AAR, unpacked (=> test classpath)
#      <build-dir>/generated-sources/r/  R.java for the app package + every library package
#      <build-dir>/resources.ap_    compiled resources (read by Robolectric via test_config.properties)
set -euo pipefail
shopt -s nullglob
BASE=$1; OUT=$2
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null && [ -f "$FW" ] || {
  echo "android-res.sh: needs Debian's aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2; exit 1; }

X=$OUT/aar/x; GEN=$OUT/generated-sources/r; APK=$OUT/resources.ap_
# up to date? (nothing in res/, manifest, assets, the AARs or this script is newer than resources.ap_)
if [ -f "$APK" ] && [ -d "$GEN" ] && [ -d "$OUT/classes/android/support" ] && [ -d "$OUT/test-classes/androidx/test" ] && [ -z "$(find "$BASE/src/main/res" "$BASE/src/main/AndroidManifest.xml" \
      "$OUT/aar/main" "$OUT/aar/test" "$0" $( [ -d "$BASE/src/main/assets" ] && echo "$BASE/src/main/assets" ) \
      -newer "$APK" -print -quit 2>/dev/null)" ]; then
  echo "android-res.sh: up to date"; exit 0
fi
rm -rf "$X" "$GEN" "$APK"; mkdir -p "$X" "$GEN" "$OUT/classes" "$OUT/test-classes"

unpack_classes() {  # <aar-dir> <dest>; unzip exit 11 = nothing left after -x (e.g. support-v4's empty jar)
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qqo "$j" -d "$2" -x "META-INF/*" 2>/dev/null || [ $? -eq 11 ]
  done
}

RES=(); PKGS=()
for aar in "$OUT"/aar/main/*.aar; do
  d=$X/$(basename "$aar" .aar); mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  unpack_classes "$d" "$OUT/classes"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  hasres=$(find "$d/res" -type f 2>/dev/null | head -1 || true)
  if [ -n "$hasres" ]; then RES+=(-S "$d/res"); fi
  # a library needs its own R class if it has resources or its code uses <pkg>.R
  uses_r=0
  if [ -f "$d/classes.jar" ]; then uses_r=$(unzip -p "$d/classes.jar" | grep -ac "${pkg//.//}/R\\$" || true); fi
  if [ -n "$pkg" ] && { [ -n "$hasres" ] || [ "$uses_r" -gt 0 ]; }; then PKGS+=("$pkg"); fi
done
for aar in "$OUT"/aar/test/*.aar; do
  d=$X/test-$(basename "$aar" .aar); mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  unpack_classes "$d" "$OUT/test-classes"
done

EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES[@]}" "${ASSETS[@]}" \
  -I "$FW" -J "$GEN" --extra-packages "$EXTRA" \
  -F "$APK"
