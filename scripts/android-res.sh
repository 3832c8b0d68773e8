#!/usr/bin/env bash
# Build step (run by maven-antrun-plugin in generate-sources): puts the AARs' classes on the class
# path, generates R with Debian's aapt and writes the resources APK that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar-res
res_args=()
pkgs=()
unpack() { # aar, class dir
  local aar=$1 out=$2 name
  name=$(dirname "${aar#$T/aars/*/}" | tr / .)
  rm -rf "$T/aar-res/$name"; mkdir -p "$T/aar-res/$name"
  unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$T/aar-res/$name" 2>/dev/null || true
  for jar in "$T/aar-res/$name"/classes.jar "$T/aar-res/$name"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d "$out" 2>/dev/null || [ $? = 11 ]; fi
  done
  if [ -d "$T/aar-res/$name/res" ] && [ -n "$(ls -A "$T/aar-res/$name/res")" ]; then
    res_args+=(-S "$T/aar-res/$name/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$T/aar-res/$name/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
}
declare -A main_aars=()
while IFS= read -r aar; do main_aars[$(basename "$aar")]=1; unpack "$aar" $T/classes; done \
  < <(find $T/aars/main -name '*.aar' | sort)
while IFS= read -r aar; do
  [ -n "${main_aars[$(basename "$aar")]:-}" ] || unpack "$aar" $T/test-classes
done < <(find $T/aars/test -name '*.aar' | sort)
extra=$(IFS=:; echo "com.qihoo360.accounts:com.qihoo.smartvideoplayer${pkgs:+:${pkgs[*]}}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
{
  echo "android_merged_manifest=$PWD/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$PWD/$T/resources.ap_"
  echo "android_custom_package=com.qihoo.lotterymate"
  if [ -d src/main/assets ]; then echo "android_merged_assets=$PWD/src/main/assets"; fi
} > $T/test-classes/com/android/tools/test_config.properties
