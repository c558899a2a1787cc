#!/usr/bin/env bash
# Build step (run by Maven at generate-sources): unpacks the AAR dependencies that
# maven-dependency-plugin listed, puts their classes on the class path, and runs
# Debian's aapt over the app's and the AARs' resources to make R.java and the
# resource package (target/aapt/resources.ap_) that Robolectric loads.
set -euo pipefail
BASEDIR=$1
FRAMEWORK_RES=$2
T=$BASEDIR/target
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/aapt" "$T/generated-sources/r"

unpack() { # $1 = path list file, $2 = folder name, $3 = classes dir
  local n=0 aar name dir
  [ -s "$1" ] || return 0
  { tr ':' '\n' < "$1"; echo; } | while read -r aar; do
    [ -n "$aar" ] || continue
    n=$((n + 1))
    name=$(printf '%02d-%s' "$n" "$(basename "$aar" .aar)")
    dir=$T/aar/$2/$name
    if [ ! -f "$dir/.done" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -q -o "$aar" -x 'jni/*' 'assets/*' -d "$dir" 2>/dev/null
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} + 2>/dev/null || true
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's|<attr format="[^"]*" name="\(android:[^"]*\)"/>|<attr name="\1"/>|g' {} + 2>/dev/null || true
      find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's|"@id/|"@+id/|g' {} + 2>/dev/null || true
      touch "$dir/.done"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$3" 2>/dev/null
    done
    echo "$dir"
  done
}

unpack "$T/aar-main.path" main "$T/classes" > "$T/aar/main.list"
unpack "$T/aar-test.path" test "$T/test-classes" > "$T/aar/test.list"

RES_ARGS=(-S "$BASEDIR/src/main/res")
PKGS=()
while read -r dir; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done < "$T/aar/main.list"
ASSETS=()
[ -d "$BASEDIR/src/main/assets" ] && ASSETS=(-A "$BASEDIR/src/main/assets")
EXTRA=$(IFS=:; echo "${PKGS[*]}")

rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  --extra-packages "$EXTRA" \
  -J "$T/generated-sources/r" -F "$T/aapt/resources.ap_"
