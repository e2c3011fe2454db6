#!/usr/bin/env bash
# Unpacks the AARs Maven resolved, puts their classes on the class path, makes R with aapt
# and tells Robolectric where the resource apk is. Run by Maven in generate-sources.
set -euo pipefail
target=${1:-target}
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
aars=$target/aars
mkdir -p "$aars" "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r" \
  "$target/test-classes/com/android/tools"

list() { tr ':' '\n' < "$1" | grep -v '^$' || true; }
compile_aars=$(list "$target/aars-compile.txt")
test_aars=$(list "$target/aars-test.txt")

unpack() { # aar, classes folder
  local dir="$aars/$(echo "$1" | sed 's|.*/repository/||; s|/|_|g; s|\.aar$||')"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -d "$2"
  done
  echo "$dir"
}

res_args=() asset_args=() packages=()
for aar in $compile_aars; do
  dir=$(unpack "$aar" "$target/classes")
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  [ -d "$dir/assets" ] && asset_args+=(-A "$dir/assets")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in $test_aars; do
  echo "$compile_aars" | grep -qxF "$aar" || unpack "$aar" "$target/test-aar-classes" > /dev/null
done

app_assets=()
[ -d "$root/src/main/assets" ] && app_assets=(-A "$root/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$root/src/main/res" "${res_args[@]}" "${app_assets[@]}" "${asset_args[@]}" \
  -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.fenrelor.snapdownloader
EOF
