#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs and the PullToRefresh apklib
# that copy-dependencies left in target/aars, puts their classes into target/classes, and runs aapt
# over the app's resources and theirs to make R (target/generated-sources/r) and target/resources.ap_.
set -euo pipefail
base="$1"; t="$base/target"
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=(-S "$base/src/main/res"); pkgs=()
for aar in "$t"/aars/*.aar; do
  d="$t/aar/$(basename "$aar" .aar)"
  if [ ! -d "$d" ]; then mkdir -p "$d" && unzip -qo "$aar" -d "$d"; fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
p="$t/apklib/pulltorefresh"
if [ ! -d "$p" ]; then mkdir -p "$p" && unzip -qo "$t"/aars/library-*.apklib -d "$p"; fi
res+=(-S "$p/res"); pkgs+=(com.handmark.pulltorefresh.library)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.dm.facheba
P
