#!/usr/bin/env bash
# Android build step that Maven cannot do itself (run by the pom in generate-sources):
# unpacks each AAR that the pom copied to target/aar, puts its classes where javac and the tests find them,
# and links src/main/res with every AAR's res through Debian's aapt, which writes R for the app and for
# each library package and the resource package that Robolectric reads (named in test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
MANIFEST=src/main/AndroidManifest.xml
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
T=$(cd $T && pwd)
res=(-S src/main/res)
pkgs=()
for aar in $T/aar/*.aar; do
    d=$T/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
    done
    # support-compat (for multislider) only brings classes: its res is an older copy of androidx core's
    [[ $d == */support-compat-* ]] || [ -z "$(ls -A "$d/res" 2>/dev/null)" ] || res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M "$MANIFEST" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/$MANIFEST
android_custom_package=com.rensafen.indiafmradio
PROPS
