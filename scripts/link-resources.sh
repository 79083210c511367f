#!/usr/bin/env bash
# Links the app's resources with those of each AndroidX AAR through Debian's aapt: writes R classes
# (final ids) for the app and each library package, the resources apk that Robolectric reads, and
# puts each AAR's classes on the class path.
# Usage: link-resources.sh <project dir> <build dir> <aar dir>
set -euo pipefail
base=$1; build=$2; aars=$3
framework=/usr/share/android-framework-res/framework-res.apk
manifest=$base/src/main/AndroidManifest.xml
gen=$build/generated-sources/r
mkdir -p "$gen" "$build/classes/com/android/tools"
res_args=(-S "$base/src/main/res")
packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"; }
  [ -f "$dir/classes.jar" ] && (cd "$build/classes" && unzip -qo "$dir/classes.jar")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -M "$manifest" "${res_args[@]}" --auto-add-overlay -I "$framework" \
  -J "$gen" -F "$build/resources.ap_" --extra-packages "$extra"
cat > "$build/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$build/resources.ap_
android_merged_manifest=$manifest
android_custom_package=net.zenmenia.androftp
PROPS
