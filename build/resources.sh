#!/usr/bin/env bash
# Build step (Maven generate-sources): puts the AARs' classes on the class path, packages the
# resources with aapt into the apk Robolectric loads, and writes the libraries' R classes.
# Usage: resources.sh <build directory>
set -euo pipefail
T=$1
B=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/aapt" "$T/aapt-r"

libres=(); libdirs=(); packages=()
for aar in "$T"/aars/*.aar; do
  d="$T/aar-x/$(basename "$aar" .aar)"
  if [ ! -d "$d" ]; then mkdir -p "$d"; (cd "$d" && jar xf "$aar"); fi
  dest="$T/classes"; case "$aar" in */androidx.test.*) dest="$T/test-classes";; esac
  if [ -f "$d/classes.jar" ] && [ ! -f "$d/.unpacked-${dest##*/}" ]; then
    (cd "$dest" && jar xf "$d/classes.jar") && touch "$d/.unpacked-${dest##*/}"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    libres+=(-S "$d/res"); libdirs+=("$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done

java "$B/build/PublicIds.java" "$B/src/main/java/com/sh/masterstation/ticket/R.java" "$T/res-gen" \
  "$B/src/main/res" "${libdirs[@]}"

assets=(); [ -d "$B/src/main/assets" ] && assets=(-A "$B/src/main/assets")
aapt package -f --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" -S "$T/res-gen" \
  "${libres[@]}" "${assets[@]}" -I "$FRAMEWORK" -F "$T/resources.ap_" -J "$T/aapt-r"

# The app keeps its committed R.java; each library gets a copy of the generated one in its package.
for p in "${packages[@]}"; do
  mkdir -p "$T/generated-sources/aapt/${p//.//}"
  sed "s/^package .*;/package $p;/" "$T/aapt-r/R.java" > "$T/generated-sources/aapt/${p//.//}/R.java"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_custom_package=com.sh.masterstation.ticket
PROPS
