#!/usr/bin/env python3
"""Pins the app's resources to the numbers of the given src/main/java/com/nordavex/R.java.

Run by hand from the project root after every change under src/main/res (or new library res):
    python3 src/build/pin-resources.py
It writes
  src/main/res/values/ids.xml    an <item type="id"/> for every @+id/NAME used in the XML of src/main/res and of the
                                 libraries' res dirs (aapt cannot pin an id that only an overlay's @+id defines)
  src/main/res/values/public.xml a <public/> for every resource defined in src/main/res, target/slider/res and
                                 target/apklib/res (files, values, attr enum/flag ids, @+id) whose type and
                                 name R.java lists, with R.java's number (styleable entries are not resources).
aapt refuses a <public> for an undefined resource, so only defined resources are pinned.
"""
import os, re, sys
import xml.etree.ElementTree as ET

RES = 'src/main/res'
LIB_RES = ['target/slider/res', 'target/apklib/res']
R_JAVA = 'src/main/java/com/nordavex/R.java'
GENERATED = ('ids.xml', 'public.xml')
PLUS_ID = re.compile(r'@\+id/([A-Za-z0-9_.]+)')
VALUE_TYPES = {'string-array': 'array', 'integer-array': 'array', 'array': 'array', 'declare-styleable': None,
               'eat-comment': None, 'skip': None, 'public': None}


def read_r():
	numbers, kind = {}, None
	for line in open(R_JAVA, encoding='utf-8'):
		m = re.match(r'\s*public static final class (\w+)', line)
		if m:
			kind = m.group(1)
			continue
		m = re.match(r'\s*public static final int (\w+) = (0x[0-9a-fA-F]+);', line)
		if m and kind != 'styleable':
			numbers[(kind, m.group(1))] = m.group(2).lower()
	return numbers


def xml_files(root):
	for folder, _, files in os.walk(root):
		for name in sorted(files):
			if name.endswith('.xml'):
				yield os.path.join(folder, name)


def add_attr(defined, attr):
	name = attr.get('name', '')
	if name and not name.startswith('android:'):
		defined.add(('attr', name))
	for value in attr:
		if value.tag in ('enum', 'flag') and value.get('name'):
			defined.add(('id', value.get('name')))


def values_resources(path, defined):
	for element in ET.parse(path).getroot():
		tag, name = element.tag, element.get('name')
		if not isinstance(tag, str) or not name:
			continue
		if tag == 'attr':
			add_attr(defined, element)
		elif tag == 'declare-styleable':
			for attr in element.iter('attr'):
				add_attr(defined, attr)
		elif tag == 'item':
			if element.get('type'):
				defined.add((element.get('type'), name))
		elif tag in VALUE_TYPES:
			if VALUE_TYPES[tag]:
				defined.add((VALUE_TYPES[tag], name))
		else:
			defined.add((tag, name))


def defined_resources(root, defined):
	if not os.path.isdir(root):
		return
	for kind_dir in sorted(os.listdir(root)):
		folder = os.path.join(root, kind_dir)
		if not os.path.isdir(folder):
			continue
		kind = kind_dir.split('-')[0]
		for name in sorted(os.listdir(folder)):
			path = os.path.join(folder, name)
			if name.startswith('.') or not os.path.isfile(path):
				continue
			if kind == 'values':
				if name.endswith('.xml') and not (root == RES and name == 'public.xml'):
					values_resources(path, defined)
				continue
			defined.add((kind, name.split('.')[0]))
			if name.endswith('.xml'):
				for id_name in PLUS_ID.findall(open(path, encoding='utf-8').read()):
					defined.add(('id', id_name))


def write(path, lines):
	with open(path, 'w', encoding='utf-8') as out:
		out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by src/build/pin-resources.py -->\n<resources>\n')
		out.writelines('    %s\n' % line for line in lines)
		out.write('</resources>\n')


def main():
	if not os.path.isfile(R_JAVA):
		sys.exit('run from the project root')
	ids = set()
	for path in [p for root in [RES] + LIB_RES for p in xml_files(root)]:
		if os.path.basename(path) not in GENERATED:
			ids.update(PLUS_ID.findall(open(path, encoding='utf-8').read()))
	write(os.path.join(RES, 'values', 'ids.xml'), ['<item type="id" name="%s"/>' % name for name in sorted(ids)])

	numbers, defined = read_r(), set()
	for root in [RES] + LIB_RES:
		defined_resources(root, defined)
	pinned = sorted((numbers[(kind, name.replace('.', '_'))], kind, name) for kind, name in defined
	                if (kind, name.replace('.', '_')) in numbers)
	write(os.path.join(RES, 'values', 'public.xml'),
	      ['<public type="%s" name="%s" id="%s"/>' % (kind, name, number) for number, kind, name in pinned])
	print('ids.xml: %d ids; public.xml: %d of %d defined resources pinned' % (len(ids), len(pinned), len(defined)))


main()
