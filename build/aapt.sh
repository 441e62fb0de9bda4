#!/usr/bin/env bash
# Debian's aapt over the app's res (first) and the res of every AAR that build/prepare.sh unpacked into
# target/unpacked, with R for the app and for each AAR's manifest package.
# Usage, from the project folder: build/aapt.sh R_DIR [RESOURCES_AP_]  (without the second, R only)
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
gen=$1
mkdir -p "$gen"
args=(-S src/main/res)
packages=()
for dir in $T/unpacked/*/; do
    case "$(basename "$dir")" in androidx.test*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f | head -n 1)" ]; then
        args+=(-S "${dir%/}/res")
    fi
    pkg=$(sed -n -E 's/.*[[:space:]]package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -n "$pkg" ]; then packages+=("$pkg"); fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
if [ $# -ge 2 ]; then
    args+=(-F "$2")
    if [ -d src/main/assets ]; then cp -r src/main/assets/. $T/assets/; fi
    if [ -n "$(ls -A $T/assets 2>/dev/null)" ]; then args+=(-A $T/assets); fi
fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${args[@]}" \
    -I $FRAMEWORK -J "$gen" --extra-packages "$extra"
