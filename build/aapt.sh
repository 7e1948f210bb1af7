#!/usr/bin/env bash
# Links the app's resources with those of the AARs through Debian's aapt and writes R classes
# for the app, com.clj.fastble and every AAR package; puts the AARs' classes on the class paths.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/aar-ids $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes $T/aar-ids/res/values $T/generated-sources/r

unpack() { # $1 = folder of AARs, $2 = class folder
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d=$T/aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -e "$j" ]; then unzip -qo "$j" -d "$2"; fi; done
  done
}
unpack $T/aar-files $T/classes
unpack $T/aar-test-files $T/test-classes

S=()
P=com.clj.fastble
for d in $T/aar/*; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && P="$P:$pkg"
  [ -d "$d/res" ] || continue
  S+=(-S "$d/res")
  sed -n -E 's#.*<macro name="([^"]+)">([^<]*)</macro>.*#s|@macro/\1([^A-Za-z0-9_])|\2\\1|g#p' "$d"/res/values*/*.xml > "$d/macros.sed" 2>/dev/null || true
  find "$d/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e '/<macro name=/d' \
    -e 's#<dimen name="([^"]+)">([^<]*%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -f "$d/macros.sed"
done

# every @+id/ of the app and the AARs, declared up front so forward @id references resolve
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res $T/aar/*/res 2>/dev/null | sed 's#@+id/##' | sort -u \
    | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > $T/aar-ids/res/values/ids.xml
S+=(-S $T/aar-ids/res)

aapt package -f -x -M src/main/aapt-fw-extra/AndroidManifest.xml -S src/main/aapt-fw-extra/res -F $T/fw-extra.apk
A=()
[ -d src/main/assets ] && A=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW -I $T/fw-extra.apk \
  -S src/main/res "${S[@]}" "${A[@]}" --extra-packages "$P" \
  -J $T/generated-sources/r -F $T/resources.ap_ > $T/aapt.log 2>&1 \
  || { grep -v 'ResourceType W' $T/aapt.log >&2; exit 1; }
# aapt's javadoc makes R.java huge: strip it
find $T/generated-sources/r -name R.java -print0 | xargs -0 -r sed -i '/^[[:space:]]*\/\*\*/,/\*\//d'
