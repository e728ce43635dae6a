#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin) after maven-dependency-plugin copied the androidx AARs and jars to
# target/aar: unpacks their classes into target/classes, links all resources with Debian's aapt into
# target/app.ap_ (Robolectric's resource apk) and compiles the libraries' R classes. The app's own R is
# the checked-in src/main/java/com/dalrolio/cursair/R.java, so the generated one is dropped.
set -euo pipefail
classes=target/classes gen=target/generated-r unpacked=target/aar-unpacked
rm -rf "$gen" "$unpacked"
mkdir -p "$classes" "$gen" "$unpacked"
packages=() resdirs=()
for file in target/aar/*; do
  case "$file" in
    *.jar) unzip -qo "$file" -d "$classes" ;;
    *.aar)
      dir=$unpacked/$(basename "$file" .aar)
      # unzip exits 11 when a pattern matches nothing (an AAR without res/)
      unzip -qo "$file" classes.jar AndroidManifest.xml 'res/*' -d "$dir" 2>/dev/null || [ $? = 11 ]
      unzip -qo "$dir/classes.jar" -d "$classes"
      packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
      if [ -d "$dir/res" ]; then
        # aapt1 reads neither <id name="x"/> nor the API 31 attribute android:lStar
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i \
          -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' -e '/<attr name="android:lStar"\/>/d' {} +
        resdirs+=(-S "$dir/res")
      fi ;;
  esac
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --non-constant-id --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/app.ap_ -J "$gen"
rm "$gen/com/dalrolio/cursair/R.java"
find "$gen" -name R.java -print0 | xargs -0 javac -nowarn -d "$classes"
