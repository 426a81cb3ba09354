#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars
# (app) and target/test-aars (tests), puts their classes on the class path, and has aapt make R
# (the app's and each AAR's that has resources) and the resource apk that Robolectric reads.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

res_args=()
pkgs=""
unpack() {  # $1 aar, $2 classes dir
  local d="$T/aar-x/$(basename "$1" .aar)"
  mkdir -p "$d"
  unzip -qo "$1" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x "META-INF/*" 2>/dev/null || true
  done
  UNPACKED="$d"
}
for aar in "$T"/aars/*.aar; do
  unpack "$aar" "$T/classes"
  d=$UNPACKED
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    pkgs="$pkgs:$pkg"
  fi
done
for aar in "$T"/test-aars/*.aar; do
  [ -f "$aar" ] && unpack "$aar" "$T/test-classes"
done

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I "$FRAMEWORK" --extra-packages "${pkgs#:}" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# the project keeps its own net/melvitia/tts/Manifest.java
rm -f "$T/generated-sources/r/net/melvitia/tts/Manifest.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=net.melvitia.tts
PROPS
