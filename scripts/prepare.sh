#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the library AARs, puts their classes on the
# class path, compiles the app's resources with Debian's aapt (R classes for the app and for every
# library package) and tells Robolectric where the manifest and the resource apk are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-$PWD/target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar-x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/generated-sources/apklib

res_args=()
packages=(net.lanranor.condenast)
unpack() { # $1 archive, $2 folder for its classes
  local name dir
  name=$(basename "$1"); dir=$T/aar-x/${name%.*}
  if [ ! -d "$dir" ] || [ "$1" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$1" -d "$dir"
    # An apklib brings source, not classes: its libs/ (an old support-v4) stays out.
    [ "${1##*.}" = aar ] && for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
}
for f in $T/aar/*.aar $T/aar/*.apklib; do [ -f "$f" ] && unpack "$f" $T/classes; done
for f in $T/test-aar/*.aar; do [ -f "$f" ] && unpack "$f" $T/test-classes; done

# ViewPagerIndicator is served only as an apklib (source and res): build the classes the app uses from it.
mkdir -p $T/generated-sources/apklib/com/viewpagerindicator
for f in CirclePageIndicator PageIndicator; do
  cp $T/aar-x/library-2.4.1/src/com/viewpagerindicator/$f.java $T/generated-sources/apklib/com/viewpagerindicator/
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -S src/main/res "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=net.lanranor
EOF
