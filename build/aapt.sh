#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar and target/test-aar: their classes go to
# target/classes and target/test-classes, and aapt makes R.java and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
overlays=() packages=()
unpack() {
  find "$t/$1" -name '*.aar' | sort | while read -r aar; do
    d=$t/unpacked/$(echo "${aar#$t/}" | tr / _)
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/$2"
    echo "$d"
  done
}
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
for d in $(unpack aar classes); do
  [ -d "$d/res" ] && overlays+=(-S "$d/res")
  [ -s "$d/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
unpack test-aar test-classes >/dev/null
rm -rf $t/classes/META-INF $t/test-classes/META-INF
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${overlays[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
