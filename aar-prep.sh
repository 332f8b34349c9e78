#!/bin/sh
# aar-prep.sh <basedir> <build dir>  -- run by exec-maven-plugin in generate-sources, after
# maven-dependency-plugin copied the AARs to <build dir>/aar/main (compile scope) and aar/test (test scope).
#  1. unzips every AAR; its classes.jar (+ libs/*.jar) go into target/classes (main) or target/test-classes (test)
#  2. aapt compiles app res + all library res into resources.ap_ and writes R.java for the app package and
#     for every library package that has resources (--extra-packages), all with the same ids.
set -eu
B=$1; T=$2
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/res"
RES=""; PKGS=""
for scope in main test; do
  out="$T/classes"; [ "$scope" = test ] && out="$T/test-classes"
  for aar in "$T/aar/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    d="$T/aar/x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
    [ "$scope" = main ] || continue
    if [ -d "$d/res" ]; then RES="$RES -S $d/res"; fi
    if [ -s "$d/R.txt" ]; then
      PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
  done
done
# The first -S wins on conflicts: app res first, then the libraries (--auto-add-overlay lets them add resources).
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" $RES -A "$B/src/main/assets" \
  -I "$FW" --extra-packages "${PKGS#:}" \
  -J "$T/generated-sources/r" -F "$T/res/resources.ap_"
