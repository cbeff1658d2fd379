#!/bin/bash
# Generates R.java for the app and for every AAR package that has resources in R.txt, and the
# resource apk target/app.ap_ that Robolectric loads (binary resources mode), in ONE aapt run so
# that the ids in R.java and in app.ap_ agree.   Usage: aapt.sh <project basedir>
# Needs Debian's aapt + android-framework-res (apt-get install aapt android-framework-res).
set -euo pipefail
BASE=$1
T=${2:-$BASE/target}
AARS=$T/aars
FW=/usr/share/android-framework-res/framework-res.apk
MANIFEST=$BASE/src/main/AndroidManifest.xml
APK=$T/app.ap_
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)

# --- up to date? (AAR set unchanged, no app resource/asset/manifest/script newer than app.ap_)
STAMP=$T/aapt.stamp
NEWSTAMP=$( (ls "$T/aar-files"; md5sum "$0") | md5sum | cut -d' ' -f1)
if [ -f "$APK" ] && [ -f "$STAMP" ] && [ "$(cat "$STAMP")" = "$NEWSTAMP" ] \
   && [ -d "$T/generated-sources/r" ] \
   && [ -z "$(find "$MANIFEST" "$BASE/src/main/res" "$BASE/src/main/assets" -newer "$APK" 2>/dev/null | head -1)" ]; then
  echo "aapt: up to date"; exit 0
fi

# --- aapt (v1, Debian's, Android 10 / API 29) cannot read two things newer AARs use:
#  (a) the <id name="x"/> shorthand (aapt2 only) -> rewrite to <item type="id" name="x"/>
#  (b) android:lStar (API 31; androidx.core >= 1.7 ColorStateListItem) is not in the API 29
#      framework-res.apk -> a tiny supplementary "android" package (id 0x01) defines it with its
#      real id (android.R.attr.lStar = 0x01010647) and is passed as a second -I.
SUP=$T/aapt-android-sup
mkdir -p "$SUP/res/values"
cat > "$SUP/AndroidManifest.xml" <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > "$SUP/res/values/attrs.xml" <<'XML'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$SUP/AndroidManifest.xml" -S "$SUP/res" -F "$SUP/android-sup.apk"

RES_ARGS=(-S "$BASE/src/main/res")   # first -S wins: app resources override library ones
PKGS=()
for d in "$AARS"/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # a library whose R.txt is empty has no R class to generate
  if [ -s "$d/R.txt" ] && [ "$pkg" != "$APP_PKG" ]; then PKGS+=("$pkg"); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    { grep -rlZ '<id name=' "$d/res" || true; } | xargs -0 -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'
    RES_ARGS+=(-S "$d/res")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

ASSET_ARGS=()
[ -d "$BASE/src/main/assets" ] && ASSET_ARGS=(-A "$BASE/src/main/assets")

rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
# no --non-constant-id: R fields stay final, so app code may use R.id.x in switch/case
# (the AAR classes were compiled against non-final fields and just read them at run time)
if ! aapt package -f -m --auto-add-overlay \
    -M "$MANIFEST" \
    "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
    -I "$FW" -I "$SUP/android-sup.apk" \
    --extra-packages "$EXTRA" \
    -J "$T/generated-sources/r" \
    -F "$APK" 2> "$T/aapt.log"; then
  cat "$T/aapt.log" >&2; exit 1
fi
# the supplementary framework package makes aapt print harmless 'ResourceType W' lines
grep -v -E 'beyond type entryCount|entry count inconsistent' "$T/aapt.log" >&2 || true
echo "$NEWSTAMP" > "$STAMP"
echo "aapt: R for $APP_PKG + ${#PKGS[@]} library packages; resource apk $APK"
