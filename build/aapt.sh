#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and makes R
# (for the app and for each library) and target/resources.ap_ with Debian's aapt.
# Arguments: <aar folder> <target folder> <generated-sources folder> <framework-res.apk>
set -euo pipefail
aars=$1 target=$2 gen=$3 framework=$4
base=$(cd "$(dirname "$0")/.." && pwd)
unpacked=$target/aar-unpacked
mkdir -p "$unpacked" "$target/classes" "$target/test-aar-classes" "$gen"
res_args=() packages=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    fi
    case $name in
        androidx.test*) classes=$target/test-aar-classes ;;
        *) classes=$target/classes ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
    case $name in androidx.test*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I "$framework" -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"
# com/wefika/calendar/R.java is a source file with fixed ids: the generated one must not shadow it.
rm -f "$gen/com/wefika/calendar/R.java" "$gen/com/lanvaria/satvaras984877/Manifest.java"
