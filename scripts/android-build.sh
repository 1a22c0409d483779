#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources). Maven puts no AAR on a class path, so this
# unpacks the AARs that maven-dependency-plugin copied to target/aars (and target/test-aars), puts
# their classes into target/classes (target/test-classes for the test-only ones), and builds the
# resources with Debian's aapt: R for the app's packages and each AAR's own package, and the
# resource package (res, merged AAR assets) that Robolectric loads, named in test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# Up to date: nothing that goes into the resources changed since the last run.
if [ -f "$T/resources.ap_" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml pom.xml -newer "$T/resources.ap_")" ]; then
    exit 0
fi
rm -rf "$T/aar" "$T/r" "$T/assets"
mkdir -p "$T/aar" "$T/r" "$T/assets" "$T/classes" "$T/test-classes/com/android/tools"

unpack_classes() { # AAR folder, destination
    for jar in "$1"/classes.jar "$1"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qqo "$jar" -d "$2"
    done
    return 0
}

res=()
packages=com.velrerio.challenge.base:com.velrerio.challenge.viewchallenge
for aar in "$T"/aars/*.aar; do
    dir=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    unpack_classes "$dir" "$T/classes"
    if [ -d "$dir/res" ]; then
        # aapt v1 takes a format on an android: attribute inside a declare-styleable for a new
        # definition (constraintlayout declares them so): drop it in this working copy.
        find "$dir/res" -path '*values*' -name '*.xml' \
            -exec sed -i -E 's/<attr format="[^"]*" (name="android:)/<attr \1/g' {} +
        res+=(-S "$dir/res")
    fi
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$T/assets/"
    if [ -s "$dir/R.txt" ]; then
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
done
for aar in "$T"/test-aars/*.aar; do
    [ -f "$aar" ] || continue
    dir=$T/aar/test-$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    unpack_classes "$dir" "$T/test-classes"
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A "$T/assets" -I "$FRAMEWORK" -J "$T/r" --extra-packages "$packages" -F "$T/resources.ap_"
find "$T/r" -name R.java > "$T/r-sources.txt"
javac -nowarn -encoding UTF-8 -source 8 -target 8 -d "$T/classes" @"$T/r-sources.txt" 2>&1 \
    | grep -v 'bootstrap classpath\|^1 warning\|^warning: \[options\]' || true

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.velrerio.challenge
PROPS
