#!/bin/bash
# Run by Maven in generate-sources (needs: apt-get install aapt android-framework-res).
# 1. unpack each AAR that maven-dependency-plugin copied to target/aar/<scope>/, and put its
#    classes.jar (+ libs/*.jar) into target/classes (test-scope AARs: target/test-classes);
# 2. aapt: app res + every AAR's res -> R.java for the app package, for each library package
#    that has res and for the source packages given as arguments (same ids), plus
#    target/resources.ap_ (resources + manifest + assets);
# 3. tell Robolectric where they are: com/android/tools/test_config.properties on the test class path.
set -euo pipefail
T=$PWD/target
res=() pkgs=("$@")
for a in "$T"/aar/*/*.aar; do
  [ -f "$a" ] || continue
  d=${a%.aar} out=$T/classes
  [[ $a == "$T/aar/test/"* ]] && out=$T/test-classes
  [ -d "$d" ] || { mkdir -p "$d" && (cd "$d" && jar xf "$a"); }
  if [ ! -f "$out/.aar/${d##*/}" ]; then
    mkdir -p "$out/.aar" && touch "$out/.aar/${d##*/}"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || (cd "$out" && jar xf "$j"); done
  fi
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
assets=(); [ ! -d src/main/assets ] || assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml)
PROPS
