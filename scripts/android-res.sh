#!/usr/bin/env bash
# Unpack the AARs that maven-dependency-plugin copied to target/aar, put their classes
# into target/classes, and run Debian's aapt (aapt1) to generate R.java for the app
# and for every AAR package, plus the binary resource package target/resources.ap_.
# Usage: android-res.sh <basedir> <builddir>
set -euo pipefail
BASEDIR=${1:?basedir}
BUILD=${2:?builddir}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
EXTRA_PKGS_FILE=$BASEDIR/src/main/extra-r-packages.txt   # optional: more R packages, one per line

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$BUILD/aars" "$BUILD/generated-sources/r"
# copy-dependencies never deletes: drop target/aar after use so an old version can't linger there
trap 'rm -rf "$BUILD/aar"' EXIT
mkdir -p "$BUILD/aars" "$BUILD/generated-sources/r" "$BUILD/classes"

unz() { # unz <archive> <dest>
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

res_args=()
pkgs=()
shopt -s nullglob
for aar in "$BUILD"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$BUILD/aars/$name
  mkdir -p "$dir"
  unz "$aar" "$dir"
  # AAR classes (and bundled jars) go to target/classes: on javac's and surefire's class path.
  [ -f "$dir/classes.jar" ] && unz "$dir/classes.jar" "$BUILD/classes"
  for j in "$dir"/libs/*.jar; do unz "$j" "$BUILD/classes"; done
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
    # aapt2-only shorthand <id name="x"/> -> aapt1 form <item type="id" name="x"/>
    { grep -rl --include='*.xml' '<id name=' "$dir/res" || true; } | xargs -r sed -i 's#<id name=\("[^"]*"\)\s*/>#<item type="id" name=\1/>#g'
    res_args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
rm -f "$BUILD/classes/META-INF/MANIFEST.MF"
if [ -f "$EXTRA_PKGS_FILE" ]; then
  while read -r p; do [ -n "$p" ] && [ "${p:0:1}" != "#" ] && pkgs+=("$p"); done < "$EXTRA_PKGS_FILE"
fi
extra=$(IFS=:; echo "${pkgs[*]}")

assets=()
[ -d "$BASEDIR/src/main/assets" ] && assets=(-A "$BASEDIR/src/main/assets")

echo "[android-res] $AAPT package -f -m --auto-add-overlay -M ... -S src/main/res ${res_args[*]} -I $FRAMEWORK -J target/generated-sources/r -F target/resources.ap_ --extra-packages $extra" >&2
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -S "$BASEDIR/src/main/res" "${res_args[@]}" \
  "${assets[@]}" \
  -I "$FRAMEWORK" \
  -J "$BUILD/generated-sources/r" \
  -F "$BUILD/resources.ap_" \
  ${extra:+--extra-packages "$extra"}
