#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) from the project folder.
# Unpacks the AARs that dependency:copy-dependencies put in target/aars (target/aars-test: androidx.test),
# jetifies the old support-library ones, puts each classes.jar's classes into target/aar-classes and
# target/classes (target/test-classes for the test AARs), and runs Debian's aapt over the app's res and every AAR's res:
# target/resources.ap_ for Robolectric, and R for the app and each library package in
# target/generated-sources/aapt.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/aapt
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f $FRAMEWORK ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

# support-library AARs, rewritten to take androidx types
JETIFY='^(com\.daimajia\.slider\.library|fr\.avianey\.com\.viewpagerindicator\.library)-'

mkdir -p $T/unpacked $T/jetified $T/aar-classes $T/classes $T/test-classes $T/assets $GEN
unpack() { # $1: aar, $2: where its classes go
    local name dir
    name=$(basename "$1" .aar)
    dir=$T/unpacked/$name
    unzip -qo "$1" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$2" -x 'META-INF/MANIFEST.MF'; fi
    for jar in "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2" -x 'META-INF/MANIFEST.MF'; fi
    done
    if [ -d "$dir/assets" ]; then cp -r "$dir/assets/." $T/assets/; fi
    # aapt 1 rejects <id name="x"/> in values (lifecycle 2.3, savedstate 1.1)
    if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*' -name '*.xml' \
            -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
}
if [ "${1:-false}" = true ] && [ -d $T/aar-classes/androidx ]; then
    # -Dquick=true: the AARs of the last build stay unpacked
    cp -r $T/aar-classes/. $T/classes/
    bash build/aapt.sh $GEN $T/resources.ap_
    exit 0
fi
for aar in $T/aars/*.aar; do
    name=$(basename "$aar")
    if [[ $name =~ $JETIFY ]]; then
        java -cp "$T/jetifier/*" build/Jetify.java "$aar" "$T/jetified/$name"
        aar=$T/jetified/$name
    fi
    unpack "$aar" $T/aar-classes
done
# target/aar-classes (with target/cp.txt) is the class path for a quick compile check outside Maven
cp -r $T/aar-classes/. $T/classes/
for aar in $T/aars-test/*.aar; do
    if [ -f "$aar" ]; then unpack "$aar" $T/test-classes; fi
done

bash build/aapt.sh $GEN $T/resources.ap_
