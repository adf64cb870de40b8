#!/usr/bin/env bash
# Run by Maven (generate-sources): Maven puts no AAR on the class path, so this unpacks the AARs
# it copied into target/, puts their classes into target/classes (test-only ones into
# target/test-classes), and makes R and the resource package target/shop.ap_ with Debian's aapt 1.
# $1: the framework-res.apk to build against.
set -e
cd "$(dirname "$0")/.."
t=target
res=()
pkgs=()
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
for aar in $t/aar-test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    out=$t/test-classes
    [ -f $t/aar-main/$name.aar ] && out=$t/classes
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    [ $out = $t/classes ] || continue
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    if [ -d "$dir/res" ]; then
        # aapt 1 knows no aapt2-only <id name="x"/>
        grep -rl '<id name=' "$dir/res" | xargs -r sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g'
        res+=(-S "$dir/res")
    fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I "$1" \
    -J $t/generated-sources/r -F $t/shop.ap_
