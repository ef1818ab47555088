#!/usr/bin/env bash
# Unpacks the libraries' AARs (their classes into target/classes, test-scope ones into
# target/test-aar-classes) and makes R with Debian's aapt from the app's and the libraries' res.
set -e
T=${1:-$PWD/target}; S=""; P=""
mkdir -p $T/classes $T/test-aar-classes $T/generated-sources/r
unpack() { # $1: aar, $2: where its classes go
  d=${1%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$1" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
}
for a in $T/aar/*.aar; do unpack "$a" $T/classes; done
for a in $T/test-aar/*.aar; do [ -f "$a" ] && unpack "$a" $T/test-aar-classes; done
L=$T/apklib/pulltorefresh; rm -rf $L; unzip -qo $T/apklib/library.apklib -d $L
S="$S -S $L/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$L/AndroidManifest.xml" | head -1)"
aapt package -f -m --auto-add-overlay --extra-packages ${P#:} -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
