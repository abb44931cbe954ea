#!/bin/bash
# Unpacks the AARs, puts their classes beside the app's, and links all resources with Debian's aapt:
# R.java for the app and every AAR package, and the resource APK that Robolectric loads.
set -e
cd "$(dirname "$0")"
T=$PWD/target
args=(); pkgs=()
mkdir -p $T/classes
for a in $T/aar/*.aar; do
  d=${a%.aar}
  if [ ! -d "$d" ]; then mkdir -p "$d" && (cd "$d" && jar xf "$a") && [ -f "$d/classes.jar" ] && (cd $T/classes && jar xf "$d/classes.jar"); fi
  # aapt (v1) reads ids only in the <item type="id"> form and does not know android:lStar
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' -e '/<attr name="android:lStar"\/>/d' {} +
    args+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -s "$d/R.txt" ] && pkgs+=("$p")
done
mkdir -p $T/generated-sources/r src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${args[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.zalnoto.imperium
P
