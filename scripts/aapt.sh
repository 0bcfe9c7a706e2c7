#!/usr/bin/env bash
# Makes R.java (the app's and each library's) and the resource table of one Android module with
# Debian's aapt, from the module's res/ and the res/ of the AARs unpacked under target/aars, and
# tells Robolectric where they are (com/android/tools/test_config.properties on the test class path).
# Usage: aapt.sh MODULE_DIR FRAMEWORK_RES_APK
set -euo pipefail
mod=$(cd "$1" && pwd); framework=$2; out=$mod/target
bash "$(dirname "$0")/unpack-aars.sh" "$mod"
# Robolectric needs androidx.test:monitor, which comes as an AAR
[ -f "$out/aars/androidx.test.monitor/classes.jar" ] && unzip -q -o "$out/aars/androidx.test.monitor/classes.jar" -d "$out/test-classes" -x 'META-INF/*'
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$mod/src/main/AndroidManifest.xml" | head -n 1)
res=(-S "$mod/src/main/res") pkgs=()
for aar in "$out"/aars/*/; do
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" 2>/dev/null | head -n 1)
  [ -n "$pkg" ] && [ "$pkg" != "$app_pkg" ] && pkgs+=("$pkg")
done
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$mod/src/main/AndroidManifest.xml" "${res[@]}" \
  -I "$framework" -J "$out/generated-sources/r" ${extra:+--extra-packages "$extra"} -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$mod/src/main/AndroidManifest.xml
android_custom_package=$app_pkg
PROPS
